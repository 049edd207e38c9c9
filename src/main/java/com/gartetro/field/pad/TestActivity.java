package com.gartetro.field.pad;

/**
 * The screen behind the module home's test-only tile; it shows nothing of its own.
 */
public class TestActivity extends BaseActivity {
}
