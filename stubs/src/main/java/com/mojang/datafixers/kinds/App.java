package com.mojang.datafixers.kinds;
// Stand-in for DataFixerUpper's App: a value of kind F holding A (lets builders infer their record type).

public interface App<F, A> {
}
