/*
 * Checks how ApplicantDataFormMapper turns applicant field sources into form items. Remote sources
 * become selects with their options and the value chosen by index, and local sources become text
 * items. It also checks how mask arguments of RemoteFormItemData and FormItem.Select replace
 * passed values with defaults.
 */
package com.ixrevan.sns.internal.presentation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ixrevan.sns.internal.core.data.model.ApplicantModels.ApplicantFieldSource.LocalFieldSource;
import com.ixrevan.sns.internal.core.data.model.ApplicantModels.ApplicantFieldSource.RemoteFieldSource;
import com.ixrevan.sns.internal.core.data.model.ApplicantModels.ApplicantFieldSource.RemoteFieldSource.RemoteFieldOption;
import com.ixrevan.sns.internal.core.data.source.applicant.remote.RemoteFormItemData;
import com.ixrevan.sns.internal.core.presentation.form.model.FormItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ApplicantDataFormMapperTest {

    /**
     * Two options, "de" at index 0 and "fr" at index 1; selectedIndex picks the value, and indexes
     * outside 0..1 test the fallback.
     */
    private static RemoteFieldSource countries(int selectedIndex) {
        return new RemoteFieldSource("Country",
                Arrays.asList(new RemoteFieldOption("de", "Germany"), new RemoteFieldOption("fr", "France")),
                selectedIndex);
    }

    @Test
    public void remoteSourceBecomesASelectWithItsOptions() {
        // Index 1 selects "fr", and every item lands in the "appdata" section.
        FormItem.Select select = (FormItem.Select) ApplicantDataFormMapper.toFormItem(countries(1), "country");
        assertEquals("appdata", select.getSectionId());
        assertEquals("fr", select.getValue());
        assertEquals("country", select.getItem().getId());
        assertEquals("Country", select.getItem().getTitle());
        assertEquals("Germany", select.getItem().getOptions().get(0).getTitle());
        assertEquals(2, select.getItem().getOptions().size());
        // defaults the masks select
        assertEquals(Boolean.FALSE, select.getItem().getRequired());
        assertFalse(select.isDisabled());

        // Index 5 is beyond the two options and -1 is before them; both give a null value rather
        // than an exception.
        assertNull(((FormItem.Select) ApplicantDataFormMapper.toFormItem(countries(5), "country")).getValue());
        assertNull(((FormItem.Select) ApplicantDataFormMapper.toFormItem(countries(-1), "country")).getValue());
    }

    @Test
    public void localSourceBecomesATextAndTheDefaultFormDropsTheName() {
        // The local value 42 becomes the text "42".
        FormItem.Text text = (FormItem.Text) ApplicantDataFormMapper.toFormItem(new LocalFieldSource(42), "age");
        assertEquals("42", text.getValue());
        assertEquals("appdata", text.getSectionId());

        // Mask 1 leaves the item's id null even though "country" was passed, while mask 0 keeps
        // it; the value still comes from index 0.
        FormItem.Select select = (FormItem.Select) ApplicantDataFormMapper.toFormItemDefault(countries(0), "country", 1, null);
        assertNull(select.getItem().getId());
        assertEquals("de", select.getValue());
        FormItem.Select named = (FormItem.Select) ApplicantDataFormMapper.toFormItemDefault(countries(0), "country", 0, null);
        assertEquals("country", named.getItem().getId());
    }

    @Test
    public void maskBitsReplaceArgumentsWithTheirDefaults() {
        // Mask 0 keeps every argument, so the passed required flag stays true.
        RemoteFormItemData passed = new RemoteFormItemData("id", "title", "desc", "hint", "select", true, "f", "v",
                Collections.emptyList(), 0, null);
        assertEquals(Boolean.TRUE, passed.getRequired());
        // The mask is 2 + 32 + 256 = 290. With it, title reads null, required reads FALSE and
        // options reads as an empty list, although a title and true were passed and the options
        // argument was null.
        RemoteFormItemData defaulted = new RemoteFormItemData("id", "title", "desc", "hint", "select", true, "f", "v",
                null, 2 | 32 | 256, null);
        assertNull(defaulted.getTitle());
        assertEquals(Boolean.FALSE, defaulted.getRequired());
        assertEquals(0, defaulted.getOptions().size());

        // With mask 0 the passed disabled flag stays true; with mask 8 isDisabled reads false
        // despite true being passed.
        assertEquals(true, new FormItem.Select(passed, "s", "v", true, null, 0, null).isDisabled());
        assertFalse(new FormItem.Select(passed, "s", "v", true, null, 8, null).isDisabled());
    }
}
