package builtins

import hh.n_2

import qg.f_2

import rf.a1_2
import rf.b
import rf.e
import rf.e0_2
import rf.t_2
import rf.y_2

import sf.g_2

import uf.g0_2

import yg.c

class CloneMethodProvider(storageManager: n_2, containingClass: e) :
    bh.e(storageManager, containingClass) {

    /**
     * Returns a one-element list holding a function named "clone" for the containing class.
     */
    override fun i(): List<y_2> {
        val functionDescriptorImpl: g0_2 = g0_2.l1(
            l(),
            g_2.G.b(),
            getCloneName(),
            b.a_2.DECLARATION,
            a1_2.a
        )
        functionDescriptorImpl.R0(null, l().J0(), emptyList(), emptyList(), emptyList(), c.j(l()).i(), e0_2.OPEN, t_2.c_3)
        return listOf(functionDescriptorImpl)
    }

    companion object {
        /**
         * The name is created once and shared by every instance.
         */
        private val cloneName: f_2 = f_2.j("clone")

        fun getCloneName(): f_2 {
            return cloneName
        }
    }

}
