package tuner

/** The tuner's listener, as RecordUtil names it. */
typealias RecordingListener = callback.RecordCallback
