/*
 * Holds a detection time with its boxes as float rows, and converts each row into a DoubleArray in
 * the same order; no boxes give an empty list.
 */
package camera.preview

class DetectionResult(val timeMs: Long, val outputBox: Array<FloatArray>) {
    fun toBoxList(): List<DoubleArray> {
        val newList = ArrayList<DoubleArray>(outputBox.size)
        for (box in outputBox) {
            val newBox = ArrayList<Double>(box.size)
            for (point in box) {
                newBox.add(point.toDouble())
            }
            newList.add(newBox.toDoubleArray())
        }
        return newList.toList()
    }
}
