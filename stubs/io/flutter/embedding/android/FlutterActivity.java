package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Stand-in for the Flutter engine's host activity, which the app's launcher activity extends.
 * The engine and its UI are not part of this project; this is a plain Activity.
 */
public class FlutterActivity extends Activity {}
