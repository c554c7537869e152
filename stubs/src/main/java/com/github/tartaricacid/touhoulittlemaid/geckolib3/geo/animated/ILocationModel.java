package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated;
// Stand-in for Touhou Little Maid's ILocationModel: the bones a maid model marks as locators.

import java.util.List;

public interface ILocationModel {
    List<Bone> headBones();

    /** A locator bone: its name and pivot in model units (1/16 block). */
    record Bone(String name, float pivotX, float pivotY, float pivotZ) {
    }
}
