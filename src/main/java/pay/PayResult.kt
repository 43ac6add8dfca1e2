/*
 * Gives the result package's PayResult a name in this package.
 */
package pay

typealias PayResult = result.PayResult
