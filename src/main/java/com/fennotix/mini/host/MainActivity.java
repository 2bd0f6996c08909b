/*
 * Launch activity; all behaviour is inherited from FlutterActivity unchanged.
 */
package com.fennotix.mini.host;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {}
