/*
 * DataAccess base that holds a key mapper; both constructors go through registerListener, so a
 * null mapper becomes the identity.
 */
package com.apps.lifecycle;

public  abstract class TransformingBase implements DataAccess {
    public StringMapper mapper;
    public TransformingBase(){
        registerListener((StringMapper) null);
    }
    public TransformingBase(StringMapper mapper){
        registerListener(mapper);
    }

    @Override
    public void registerListener(StringMapper mapper) {
        this.mapper = (mapper!=null) ? mapper: x->x;
    }
}
