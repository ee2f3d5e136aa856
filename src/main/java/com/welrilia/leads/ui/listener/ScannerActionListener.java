/*
 * Callback with separate single-tap and double-tap hooks for a scanner.
 */
package com.welrilia.leads.ui.listener;

public interface ScannerActionListener {
  void onSingleTap();
  void onDoubleTap();
}
