package com.aliyun.identity.ocr.ui;

/**
 * The OCR result screen of this card type.
 */
public class MacaoIDCardResultActivity extends OcrResultBaseActivity {
}
