package net.minecraftforge.eventbus.api;
// Stand-in for Forge 1.20.1's @Cancelable: marks an event class (and its subclasses) as cancellable.

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface Cancelable {
}
