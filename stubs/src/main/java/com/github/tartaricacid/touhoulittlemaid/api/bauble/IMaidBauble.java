package com.github.tartaricacid.touhoulittlemaid.api.bauble;
// Stand-in for Touhou Little Maid's IMaidBauble: what an item bound as a maid bauble does (nothing by default).

public interface IMaidBauble {
}
