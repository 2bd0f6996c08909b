package com.aliyun.identity.ocr.ui;

/**
 * The OCR result screen of this card type.
 */
public class TaiwanIDCardResultActivity extends OcrResultBaseActivity {
}
