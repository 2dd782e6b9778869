package com.apps.lifecycle;

@KotlinMetadata(bv = {1, 0, 2}, d1 = {"\0\n\n\0\n\u0002\u0010(\n\u0002\b\u0002\u0010\0\u001a\b\u0012\u0004\u0012\u0002H\u00020\u0001\"\u0004\b\0\u0010\u0002H\n\u00a2\u0006\u0002\b\u0003"}, d2 = {"<anonymous>", "", "T", "invoke"}, k = 3, mv = {1, 1, 9})
public final class ArrayValueSupplier extends LambdaBase implements NoArgFunction {
    public final Object[] values;

    public Object invoke() {
        return LangUtils.fromArray(values);
    }

    public ArrayValueSupplier(Object[] array) {
        super(0);
        this.values = array;
    }
}
