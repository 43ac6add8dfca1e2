/*
 * Supplies a member scope for a given class descriptor whose declared functions are a single
 * protected, open, parameterless clone() returning Any. GivenFunctionsMemberScope obtains that
 * list through computeDeclaredFunctions. The companion holds one shared Name that every built
 * descriptor uses.
 */
package builtins

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationsImpl
import kotlin.reflect.jvm.internal.impl.descriptors.impl.SimpleFunctionDescriptorImpl
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class CloneMethodProvider(storageManager: StorageManager, containingClass: ClassDescriptor) :
    GivenFunctionsMemberScope(storageManager, containingClass) {

    override fun computeDeclaredFunctions(): List<FunctionDescriptor> {
        val functionDescriptorImpl: SimpleFunctionDescriptorImpl = SimpleFunctionDescriptorImpl.create(
            containingClass,
            AnnotationsImpl(emptyList()),
            getCloneName(),
            CallableMemberDescriptor.Kind.DECLARATION,
            SourceElement.NO_SOURCE
        )
        // Sets no extension receiver, the class itself as dispatch receiver, empty parameter
        // lists, Any from the class's built-ins as return type, open modality so overrides are
        // allowed, and protected visibility.
        functionDescriptorImpl.initialize(null, containingClass.thisAsReceiverParameter, emptyList(), emptyList(), emptyList(), DescriptorUtilsKt.getBuiltIns(containingClass).anyType, Modality.OPEN, DescriptorVisibilities.PROTECTED)
        return listOf(functionDescriptorImpl)
    }

    companion object {
        /**
         * Created once and reused, so every clone descriptor from any provider carries the same
         * Name instance.
         */
        private val cloneName: Name = Name.identifier("clone")

        fun getCloneName(): Name {
            return cloneName
        }
    }

}
