/*
 * Maps an OCR result field key to a localized label; only "name" maps, and other keys give null.
 */
package com.aliyun.identity.ocr;

import android.content.Context;

public class OcrResultNetTipsConstant {

    public static String getName (Context context, String key) {
         // A null key throws NullPointerException.
         if (key.equals("name")) {
            return context.getResources().getString(R.string.identity_ocr_result_id_name);
        }
        return null;
    }

}
