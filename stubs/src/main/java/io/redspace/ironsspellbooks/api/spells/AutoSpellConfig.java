package io.redspace.ironsspellbooks.api.spells;
// Stand-in for Iron's Spells 'n Spellbooks' AutoSpellConfig: marks a spell whose config SpellConfigManager builds from its DefaultConfig.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoSpellConfig {
}
