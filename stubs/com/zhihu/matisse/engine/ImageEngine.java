// Replacement for Matisse's ImageEngine (com.zhihu.matisse.engine): the app hands one in, but the
// system picker of this replacement draws its own images, so it asks the engine for nothing.
package com.zhihu.matisse.engine;

public interface ImageEngine {}
