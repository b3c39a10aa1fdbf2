// Stand-in for Matisse 0.5.x (com.zhihu.matisse.engine.ImageEngine), written from this app's calls; the system picker draws its own thumbnails, so nothing is called on it.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
