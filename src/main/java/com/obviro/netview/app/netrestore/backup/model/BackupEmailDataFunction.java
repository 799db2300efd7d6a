/*
 * Reads a backup email form into a new BackupEmailData bean, taking four attributes keyed by the
 * IBackupDefs constants.
 */
package com.obviro.netview.app.netrestore.backup.model;

import com.obviro.ddi.configure.model.BackupEmailData;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.model.SelectionElement;
import com.obviro.netview.app.netrestore.backup.IBackupDefs;
import com.obviro.nvcore.function.IFunction;

import java.util.List;

public class BackupEmailDataFunction implements IBackupDefs {

	/**
	 * Returns a function that reads the selected/entered values of a backup email data
	 * form into a bean.
	 */
	public static FPresToData toEmailData() {return new FPresToData();}

	/**
	 * Applies the form attributes to the bean
	 */
	public static class FPresToData implements IFunction<FormPresentation, BackupEmailData> {

		@Override
		public BackupEmailData apply(FormPresentation from) {
			BackupEmailData data = new BackupEmailData();

			// The label id is the value of the selected item. A missing selection or an attribute
			// of another type makes this throw.
			data.setLabelID((String) ((SelectionElement) from.getAttribute(EMAIL_LABEL)).getSelectedItem().getValue());
			data.setOnlyEmailOnChange((Boolean)from.getAttribute(EMAIL_ONLY_ON_CHANGES).getValue());
			// The boolean picks the frequency: true gives SINGLE_REPORT and false gives
			// PER_DEVICE. A null value throws on unboxing.
			boolean isSendSingleEmail = (Boolean)from.getAttribute(EMAIL_FREQUENCY).getValue();
			data.setFrequency(isSendSingleEmail ? BackupEmailData.EmailFrequency.SINGLE_REPORT : BackupEmailData.EmailFrequency.PER_DEVICE);
			// The recipient list is stored as the form returns it, with no check on its element
			// type.
			data.setEmailAddresses((List<String>) from.getAttribute(EMAIL_RECIPIENTS).getValue());
			return data;
		}
	}
}
