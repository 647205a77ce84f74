/*
 * Subclasses FileProvider unchanged, giving the app a separately named provider class.
 */
package com.torsavia.selectphoto.utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
