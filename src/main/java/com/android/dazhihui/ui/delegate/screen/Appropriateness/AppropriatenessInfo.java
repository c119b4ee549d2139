/*
 * Holds one appropriateness result: an error code, name, label, count, option strings, flags and a
 * hint, all set by the constructor. Only the flags array can be replaced afterwards.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

public class AppropriatenessInfo {
  private int errorCode;
  private String hint;
  private String name;
  private String[] options;
  private String label;
  private int count;
  private boolean[] flags;

  public String getHint() {
    return hint;
  }

  public String getName() {
    return name;
  }

  public String[] getOptions() {
    return options;
  }

  public int getCount() {
    return count;
  }

  public String getLabel() {
    return label;
  }
  
  public void setFlags(boolean[] flags){
    this.flags = flags;
  }

  public boolean[] getFlags() {
    return flags;
  }

  /**
   * Only an error code of exactly zero counts as success; any other value, negative included, is a
   * failure.
   */
  public boolean isSuccess() {
    return errorCode == 0;
  }

  public AppropriatenessInfo(int errorCode_, String name_, String label_, int count_, String[] options_, boolean[] flags_, String hint_) {
    this.errorCode = errorCode_;
    this.name = name_;
    this.options = options_;
    this.label = label_;
    this.count = count_;
    this.flags = flags_;
    this.hint = hint_;
  }
}
