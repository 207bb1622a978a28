// Stand-in for DataFixerUpper serialization: a decode/encode result, a value or an error with an optional partial value; not the real library.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final Optional<R> value;
    private final Error<R> error;

    private DataResult(Optional<R> value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(Optional.of(value), null); }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // This stub calls the message supplier at once, while the library's error keeps the
        // supplier and builds the message only when it is asked for.
        return new DataResult<>(Optional.empty(), new Error<>(message.get(), Optional.empty()));
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(Optional.empty(), new Error<>(message.get(), Optional.ofNullable(partial)));
    }

    public boolean isSuccess() { return error == null; }

    public Optional<R> result() { return value; }

    public Optional<Error<R>> error() { return Optional.ofNullable(error); }

    /** The value, or on error the partial value after passing the message to onError. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) return value;
        onError.accept(error.message());
        return error.partial();
    }

    public Optional<R> resultOrPartial() { return error == null ? value : error.partial(); }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        if (error == null) return success(f.apply(value.get()));
        return new DataResult<>(Optional.empty(), new Error<>(error.message(), error.partial().map(f)));
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> f) {
        if (error == null) return f.apply(value.get());
        if (error.partial().isEmpty()) return error(error::message);
        DataResult<U> next = f.apply(error.partial().get());
        String msg = next.error == null ? error.message() : error.message() + "; " + next.error.message();
        return new DataResult<>(Optional.empty(), new Error<>(msg, next.resultOrPartial()));
    }

    public static final class Error<R> {
        private final String message;
        private final Optional<R> partial;

        Error(String message, Optional<R> partial) {
            this.message = message;
            this.partial = partial;
        }

        public String message() { return message; }

        public Optional<R> partial() { return partial; }

        @Override
        public String toString() { return "DataResult.Error['" + message + "']"; }
    }

    @Override
    public String toString() { return error == null ? "DataResult.Success[" + value.get() + "]" : error.toString(); }
}
