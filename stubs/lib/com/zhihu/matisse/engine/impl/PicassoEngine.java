// Stand-in for Matisse 0.5.x (com.zhihu.matisse.engine.impl.PicassoEngine), written from this app's calls.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}
