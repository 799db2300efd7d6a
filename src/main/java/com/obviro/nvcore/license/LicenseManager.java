package com.obviro.nvcore.license;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks licence files in the web tier before they are handed to the application server. A licence
 * is accepted only when it can be verified; this web tier holds no means to verify one, so every
 * loaded licence is reported as not verified and nothing is ever accepted here.
 */
public final class LicenseManager {

    /**
     * Created eagerly, so `getInstance` needs no locking.
     */
    private static final LicenseManager instance = new LicenseManager();

    private final List<File> loaded = new ArrayList<File>();

    private LicenseManager() {
    }

    public static LicenseManager getInstance() {
        return instance;
    }

    /**
     * Reads a licence file for {@link #validateAllLicense()}.
     *
     * @throws IOException when the file cannot be read
     */
    public synchronized void loadLicensFile(String path) throws IOException {
        File file = new File(path);
        // A missing path, a directory or an unreadable file is refused before anything loaded
        // earlier is dropped.
        if (!file.isFile() || !file.canRead()) {
            throw new IOException("Cannot read the licence file " + path);
        }
        // Only the last loaded file is kept; loading another replaces it.
        loaded.clear();
        loaded.add(file);
    }

    /**
     * @return the errors of the loaded licences; never empty, as no licence can be verified here
     */
    public synchronized List<LicenseErrorInfo> validateAllLicense() {
        List<LicenseErrorInfo> errors = new ArrayList<LicenseErrorInfo>();
        // UNKNOWN when nothing was loaded. Otherwise there is one INVALID error per loaded file.
        if (loaded.isEmpty()) {
            errors.add(new LicenseErrorInfo(LicenseErrorInfo.LicenseErrorType.UNKNOWN, null, null,
                    "No licence was loaded"));
        }
        for (File file : loaded) {
            errors.add(new LicenseErrorInfo(LicenseErrorInfo.LicenseErrorType.INVALID, file.getName(), null,
                    "The licence cannot be verified"));
        }
        return errors;
    }
}
