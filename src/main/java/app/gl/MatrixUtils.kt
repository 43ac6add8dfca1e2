/*
 * Resets a 16-element float array to the identity matrix in place, and throws for any other array
 * size.
 */
package app.gl

import android.opengl.Matrix

fun makeIdentity(matrix: FloatArray): FloatArray {
    matrix.check()
    Matrix.setIdentityM(matrix, 0)
    return matrix
}

fun FloatArray.check() {
    if (size != 16) {
        throw RuntimeException("Need a 16 values matrix.")
    }
}
