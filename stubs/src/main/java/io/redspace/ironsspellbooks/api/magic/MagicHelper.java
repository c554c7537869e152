package io.redspace.ironsspellbooks.api.magic;
// Stand-in for Iron's Spells 'n Spellbooks' MagicHelper: the shared MagicManager.

import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;

public class MagicHelper {
    public static final MagicManager MAGIC_MANAGER = new MagicManager();
}
