/*
 * Abstract base that stores each instance's runtime class in type when it is constructed; main
 * builds an anonymous subclass and reads its class.
 */
package com.tellefen.xu.jumai.base;

public abstract  class BaseDTO<T> {
    Class<T> type;


    public BaseDTO() {
        type=(Class<T>) getClass();
    }

    public static void main(String[] args) {
        BaseDTO<String> BaseDTO=new BaseDTO<String>() {
        };
        Class<?> aClass = BaseDTO.getClass();
    }
}
