package image

/** The Flutter image assets are read through one resolver. */
typealias ImageResolver = app.fileio.AssetImageResolver
