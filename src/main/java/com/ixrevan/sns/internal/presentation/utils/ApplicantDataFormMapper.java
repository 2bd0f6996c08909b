/*
 * Turns an applicant field source into a form item under the shared "appdata" key. A remote source
 * becomes a Select item: its options are copied into remote form options, and the option at the
 * source's selected index becomes the preselected value. A local source becomes a Text item
 * holding its value's string form. The mask variant clears the name when bit 0 is set and then
 * delegates to the two-argument mapper.
 */
package com.ixrevan.sns.internal.presentation.utils;

import com.ixrevan.sns.internal.core.data.model.ApplicantModels.ApplicantFieldSource;
import com.ixrevan.sns.internal.core.data.model.ApplicantModels.ApplicantFieldSource.LocalFieldSource;
import com.ixrevan.sns.internal.core.data.model.ApplicantModels.ApplicantFieldSource.RemoteFieldSource;
import com.ixrevan.sns.internal.core.data.model.ApplicantModels.ApplicantFieldSource.RemoteFieldSource.RemoteFieldOption;
import com.ixrevan.sns.internal.core.data.source.applicant.remote.RemoteFormItemData;
import com.ixrevan.sns.internal.core.data.source.applicant.remote.RemoteFormOption;
import com.ixrevan.sns.internal.core.presentation.form.model.FormItem;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class ApplicantDataFormMapper {

    public static final String appDataKey = "appdata";

    public static final FormItem toFormItem(ApplicantFieldSource source, String name) {
        FormItem formItem;
        if (source instanceof RemoteFieldSource) {
            RemoteFieldSource remoteSource = (RemoteFieldSource) source;

            Iterable<RemoteFieldOption> fieldOptions = remoteSource.getOptions();
            // The capacity is the option count when the options form a collection, otherwise 10;
            // the list still grows past that if needed.
            ArrayList<RemoteFormOption> formOptions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fieldOptions, 10));
            Iterator<RemoteFieldOption> it = fieldOptions.iterator();
            while (it.hasNext()) {
                RemoteFieldOption fieldOption = it.next();
                // Value and title are copied in iteration order, so the selected index below
                // refers to positions in the source's option list.
                formOptions.add(new RemoteFormOption(fieldOption.getValue(), fieldOption.getTitle()));
            }
            RemoteFormItemData remoteFormItemData = new RemoteFormItemData(name, remoteSource.getTitle(), null, null, null, null, null, null, formOptions, 252, null);
            // getOrNull returns null for an index outside the list, such as -1, or 3 when there
            // are 3 options, so an out-of-range selection gives no preselected value rather than
            // an exception.
            RemoteFormOption selectedOption = CollectionsKt.getOrNull(formOptions, remoteSource.getSelectedIndex());
            formItem = new FormItem.Select(remoteFormItemData, appDataKey, selectedOption != null ? selectedOption.getValue() : null, false, null, 24, null);
        } else if (source instanceof LocalFieldSource) {
            LocalFieldSource localSource = (LocalFieldSource) source;
            // The text is the toString of whatever object the local source holds, not a typed
            // value.
            formItem = new FormItem.Text(localSource.getValue().toString(), appDataKey);
        } else {
            // Only the remote and local subtypes are handled; any other subtype throws.
            throw new NoWhenBranchMatchedException();
        }
        return formItem;
    }

    // Bit 0 of the mask means that no name was passed
    public static FormItem toFormItemDefault(ApplicantFieldSource applicantFieldSource, String name, int mask, Object marker) {
        // With mask 1 or 3, the name becomes null; with mask 0 or 2, the caller's name is kept.
        if ((mask & 1) != 0) {
            name = null;
        }
        return toFormItem(applicantFieldSource, name);
    }
}
