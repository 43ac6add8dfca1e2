package media

/** The kinds of track a media file has. */
enum class TrackType { VIDEO, AUDIO }
