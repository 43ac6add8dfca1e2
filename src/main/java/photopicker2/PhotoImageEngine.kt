package photopicker2

import com.zhihu.matisse.engine.ImageEngine

/** The image engine that the pickers hand to Matisse. */
class PhotoImageEngine : ImageEngine
