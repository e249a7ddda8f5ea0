/*
 * Holds one bus for the whole process: post pushes any object, and toObservable gives subscribers
 * only the events of one class. A PublishSubject keeps no events, so a subscriber sees only what
 * is posted after it subscribes. toSerialized lets several download threads post at the same time.
 */
package com.custom.service.fileDownload.fileload;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

// Event bus that carries the download progress to the FileCallbacks
public class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
