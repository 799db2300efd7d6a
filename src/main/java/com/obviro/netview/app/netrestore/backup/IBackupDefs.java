package com.obviro.netview.app.netrestore.backup;

/**
 * Constants used internally by the backup screen.
 */
public interface IBackupDefs {
	
	/**
	 * Attribute keys of the backup email form read by BackupEmailDataFunction.
	 */
	String EMAIL_LABEL 		      = "EMAIL_LABEL";
	String EMAIL_ONLY_ON_CHANGES = "EMAIL_ONLY_ON_CHANGES";
	String EMAIL_FREQUENCY 	  = "EMAIL_FREQUENCY";
	String EMAIL_RECIPIENTS 	  = "EMAIL_RECIPIENTS";
}
