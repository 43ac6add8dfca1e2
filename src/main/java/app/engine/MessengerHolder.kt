package app.engine

/** One messenger holder for the app. */
typealias MessengerHolder = messenger.MessengerHolder
