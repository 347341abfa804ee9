/*
 * Stand-in for Baidu Frontia's push SDK application class (com.baidu.frontia.FrontiaApplication), which no
 * package registry serves. The push service is not rebuilt: it is a plain Application.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
