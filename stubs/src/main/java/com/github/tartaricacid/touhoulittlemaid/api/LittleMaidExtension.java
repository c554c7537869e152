package com.github.tartaricacid.touhoulittlemaid.api;
// Stand-in for Touhou Little Maid's @LittleMaidExtension: marks an ILittleMaid class the maid mod loads.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LittleMaidExtension {
}
