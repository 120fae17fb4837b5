package com.ixrolix.waiter.barcode;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The table QR scanner; its window and orientation are set in the manifest.
 */
public class SmallCaptureActivity extends CaptureActivity {
}
