/*
 * Builds a self-contained KotlinBuiltIns with its own lock-based storage manager, accepting all
 * platform-dependent declarations. The companion creates one shared instance eagerly, and the init
 * block builds the built-ins module during construction.
 */
package builtins

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilter
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager

class FallbackBuiltIns : KotlinBuiltIns(LockBasedStorageManager("FallbackBuiltIns")) {
    override fun getPlatformDependentDeclarationFilter(): PlatformDependentDeclarationFilter {
        return PlatformDependentDeclarationFilter.All.INSTANCE
    }

    init {
        createBuiltInsModule(true)
    }

    companion object {
        private val fallbackInstance: KotlinBuiltIns = FallbackBuiltIns()

        fun getFallbackInstance(): KotlinBuiltIns {
            return fallbackInstance
        }
    }
}
