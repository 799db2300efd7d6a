/*
 * Holds the alarm sound settings, an on/off flag and a sound file, backed by a Preferences store.
 * initialize() loads both keys. It falls back to the bell sound when no file is stored, or when
 * sound is on and the stored file is no longer among the standard sounds plus the portal's
 * document-library audio clips. Setters record whether a value really changed, and
 * applyToPreferences() writes both keys and reports that. copy() gives a duplicate sharing the
 * same store and item list, with its change flags cleared.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.netview.common.Preferences;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.model.AudioFile;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.faces.model.SelectItem;
import javax.portlet.ReadOnlyException;

import org.apache.commons.lang.StringUtils;

public class AudibleAlarmPrefs implements Serializable {
	private static final long serialVersionUID = -259913107461336534L;
	private static final String PK_ENABLED = "Alarms.SoundEnabled";
	private static final String PK_SOUND = "Alarms.SoundFile";
	private Preferences prefs;

	private boolean soundEnabled;
	private String soundFile;
	private List<SelectItem> items;

	private boolean soundEnabledChanged;
	private boolean soundFileChanged;

	AudibleAlarmPrefs(Preferences prefs) {
		this.prefs = prefs;
		this.soundEnabledChanged = false;
		this.soundFileChanged = false;
	}

	AudibleAlarmPrefs initialize() {
		// A missing key reads as "false", so sound starts disabled.
		this.soundEnabled = Boolean.parseBoolean(prefs.getValue(PK_ENABLED, "false"));
		this.soundFile = prefs.getValue(PK_SOUND, null);
		if (soundFile == null) {
			soundFile = StandardSounds.BELL.getPath();
		} else if (soundEnabled) { // need to make sure it still exists.
			List<SelectItem> validate = getAvailableItems();
			boolean found = false;
			for (SelectItem item : validate) {
				// Item values are compared as strings, via concatenation with "".
				if (soundFile.equals(item.getValue() + "")) {
					found = true;
					break;
				}
			}
			if (!found) {
				soundFile = StandardSounds.BELL.getPath();
			}			
		  return this;
		}
		return this;
	}

	boolean applyToPreferences() {
		try {
			prefs.setValue(PK_ENABLED, String.valueOf(soundEnabled));
			prefs.setValue(PK_SOUND, soundFile);
		} catch (ReadOnlyException e) {
			e.printStackTrace();
		}
		// The result comes from the setters' change flags, not from whether the write worked. A
		// ReadOnlyException is only printed, and the flags are not reset here.
		return soundEnabledChanged || soundFileChanged;
	}

	AudibleAlarmPrefs copy() {
		AudibleAlarmPrefs copy = new AudibleAlarmPrefs(this.prefs);
		copy.soundEnabled = this.soundEnabled;
		copy.soundFile = this.soundFile;
		// The copy shares this item list instance rather than rebuilding it.
		copy.items = this.items;
		return copy;
	}

	public List<SelectItem> getAvailableItems() {
		// The list is built once and then cached, so audio clips added to the portal later are not
		// seen by this instance or its copies.
		if (items != null)
			return items;
		items = Lists.newArrayList();
		for (StandardSounds sound : StandardSounds.values()) {
			items.add(new SelectItem(sound.getPath(), sound.getLabel()));
		}
		List<AudioFile> customAudio = AdapterFactory.getPortal().findDocumentLibraryAudioClips();
		for (AudioFile af : customAudio) {
			items.add(new SelectItem(af.getUrl(), af.getLabel()));
		}
		return items;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		if (this.soundEnabled != soundEnabled) {
			soundEnabledChanged = true;
		}
		this.soundEnabled = soundEnabled;
	}

	public String getSoundFile() {
		return soundFile;
	}

	public void setSoundFile(String soundFile) {
		// Null or empty input is ignored, which keeps the current file.
		if (StringUtils.isEmpty(soundFile))
			return;
		if (!StringUtils.equals(this.soundFile, soundFile)) {
			soundFileChanged = true;
		}
		this.soundFile = soundFile;
	}

	enum StandardSounds {
		ALERT("Alert", "/support/audio/alert.mp3"), BELL("Bell", "/support/audio/bell.mp3"), 
		CHORD("Chord", "/support/audio/chord.mp3"), DING("Ding", "/support/audio/ding.mp3");
		private final String label;
		private final String path;

		StandardSounds(String label, String path) {
			this.label = label;
			this.path = path;
		}

		public String getLabel() {
			return label;
		}

		public String getPath() {
			// Resolved through the portlet resource path on every call. Stored and compared sound
			// values are therefore resolved paths.
			return ContextUtil.getPortletResourcePath(path);
		}
	}

}
