package com.apptimize;

/**
 * A class to define a converter that combines two existing converters.
 *
 * @param <R> Input type of the starting converter
 * @param <S> Target type of the starting converter and source type of the converter that you go to
 * @param <T> Output type of the object that you converted to
 */
public class ComposedConverter<R, S, T> implements Converter<R, T> {
    /**
     * Converts the target of the first convertor to the output of the second conversion
     */
    private Converter<S, T> second;
    /**
     * Converts the source of the first conversion to the target of the first conversion
     */
    private Converter<R, S> first;

    private ComposedConverter(Converter<S, T> second, Converter<R, S> first) {
        this.second = second;
        this.first = first;
    }

    /**
     * Creates a composed converter from two converters
     * @param second Converter that takes the source target type as its source
     * @param first Converter that takes the source type
     * @param <R> Input type of the starting converter
     * @param <S> Target type of the starting converter and source type of the converter that you go to
     * @param <T> Output type of the object that you converted to
     * @return The composed converter
     */
    public static <R, S, T> ComposedConverter<R, S, T> compose(Converter<S, T> second, Converter<R, S> first) {
        return new ComposedConverter<>(second, first);
    }

    @Override
    public T convert(R source) {
        return second.convert(first.convert(source));
    }

    @Override
    public R reverse(T target) {
        return first.reverse(second.reverse(target));
    }

    @Override
    public Class<R> getSourceClass() {
        return first.getSourceClass();
    }

    @Override
    public Class<? extends T> getTargetClass() {
        return second.getTargetClass();
    }
}
