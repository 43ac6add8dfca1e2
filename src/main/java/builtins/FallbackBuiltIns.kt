package builtins

import hh.f_2

import of.h_2

import tf.c

class FallbackBuiltIns : h_2(f_2("FallbackBuiltIns")) {
    override fun M(): c.a_2 {
        return c.a_2.a
    }

    init {
        f(true)
    }

    companion object {
        /**
         * One instance, created with the companion, is returned on every call.
         */
        private val fallbackInstance: h_2 = FallbackBuiltIns()

        fun getFallbackInstance(): h_2 {
            return fallbackInstance
        }
    }
}
