package app.share

/** The share channel of the bridge: the share helper's own type. */
typealias ShareChannel = sharing.ShareType
