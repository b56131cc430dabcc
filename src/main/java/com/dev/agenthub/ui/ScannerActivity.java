package com.dev.agenthub.ui;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Capture screen for IntentIntegrator.setCaptureActivity (BarcodeScanListActivity); the library's
 * CaptureActivity as it is.
 */
public class ScannerActivity extends CaptureActivity {
}
