/*
 * Empty implementation of b_2 whose a() does nothing; Preface registers one during ad setup.
 */
package com.daltalor.studio.paintcore.preface;

import r2.b_2;

public final class AdInitCallback implements b_2
{
    @Override
    public final void a()
    {
    }
}
