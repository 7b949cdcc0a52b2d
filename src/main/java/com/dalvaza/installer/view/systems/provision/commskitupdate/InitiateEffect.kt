/*
 * Wraps the enclosing delimited scope as an EitherEffect, so bind in it ends that scope on Left.
 */
package com.dalvaza.installer.view.systems.provision.commskitupdate

import arrow.continuations.generic.DelimitedScope
import arrow.core.Either
import arrow.core.computations.EitherEffect

class InitiateEffect<E, A>(val scope: DelimitedScope<Either<E, A>>) : EitherEffect<E, A> {
    override fun control(): DelimitedScope<Either<E, A>> = scope
}
