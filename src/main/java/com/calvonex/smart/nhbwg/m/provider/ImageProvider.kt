/*
 * A FileProvider subclass with no added behaviour, for sharing files through content URIs.
 */
package com.calvonex.smart.nhbwg.m.provider

import android.support.v4.content.FileProvider

class ImageProvider : FileProvider()
