/*
 * Declares an empty class with no fields or methods, so nothing here runs.
 */
package com.seltarix.icm.nczyxy.activity;

public class RestartAPPTool {
}
