// Library roles cut from unnamed/MessageDispatchHandler.java (its lines 463-566), kept here verbatim, out of the build.
            case 1:
                if (message.what != 1) {
                    return;
                }
                // Only message 1 is handled; a null group leaves the list unchanged. The adapter
                // is set before j() is called on the group.
                ViewHolderHost viewHolderHost = (ViewHolderHost) this.target;
                PreferenceGroup preferenceGroup = viewHolderHost.preferenceHolder.group;
                if (preferenceGroup != null) {
                    viewHolderHost.listView.setAdapter(new PreferenceAdapter(preferenceGroup));
                    preferenceGroup.j();
                    return;
                }
                return;
            default:
                /**
                 * In this branch the target must be a CodecWorker.
                 */
                CodecWorker codecWorker = (CodecWorker) this.target;
                // getClass() throws at once when the target is null.
                codecWorker.getClass();
                /**
                 * Codes: 1 queues a plain input buffer, 2 queues a secure one, 3 opens the
                 * condition and 4 sets parameters. Every other code is recorded as an error.
                 */
                int i3 = message.what;
                if (i3 != 1) {
                    QueuedBuffer queuedBuffer = null;
                    if (i3 != 2) {
                        if (i3 != 3) {
                            if (i3 != 4) {
                                // Unknown codes are recorded as an IllegalStateException carrying
                                // the code. compareAndSet keeps only the first error: once a value
                                // is present the loop exits and later errors are dropped.
                                AtomicReference atomicReference = codecWorker.pendingException;
                                IllegalStateException illegalStateException = new IllegalStateException(String.valueOf(i3));
                                while (!atomicReference.compareAndSet(null, illegalStateException) && atomicReference.get() == null) {
                                }
                                return;
                            }
                            // obj must be a Bundle; a RuntimeException from setParameters is
                            // recorded, not thrown.
                            Bundle bundle = (Bundle) message.obj;
                            try {
                                codecWorker.codec.setParameters(bundle);
                                return;
                            } catch (RuntimeException e) {
                                AtomicReference atomicReference2 = codecWorker.pendingException;
                                while (!atomicReference2.compareAndSet(null, e) && atomicReference2.get() == null) {
                                }
                                return;
                            }
                        }
                        // Code 3 opens the condition, releasing threads blocked on it.
                        codecWorker.condition.open();
                        return;
                    }
                    QueuedBuffer queuedBuffer2 = (QueuedBuffer) message.obj;
                    queuedBuffer = queuedBuffer2;
                    // Fields are copied into locals before queueing, because the same object goes
                    // back to the pool afterwards and may be reused.
                    int i4 = queuedBuffer2.index;
                    MediaCodec.CryptoInfo cryptoInfo = queuedBuffer2.cryptoInfo;
                    long j = queuedBuffer2.presentationTimeUs;
                    int i5 = queuedBuffer2.flags;
                    try {
                        // From API 31 secure queueing runs unlocked; below that, calls from every
                        // CodecWorker are serialized on the shared static secureQueueLock.
                        if (Build.VERSION.SDK_INT >= 31) {
                            // The secure path also passes an offset of 0.
                            codecWorker.codec.queueSecureInputBuffer(i4, 0, cryptoInfo, j, i5);
                        } else {
                            synchronized (CodecWorker.secureQueueLock) {
                                codecWorker.codec.queueSecureInputBuffer(i4, 0, cryptoInfo, j, i5);
                            }
                        }
                    } catch (RuntimeException e2) {
                        AtomicReference atomicReference3 = codecWorker.pendingException;
                        while (!atomicReference3.compareAndSet(null, e2) && atomicReference3.get() == null) {
                        }
                    }
                    // The buffer returns to the shared pool whether or not queueing threw; the
                    // pool is shared, so access is synchronized on it.
                    if (queuedBuffer != null) {
                        ArrayDeque arrayDeque = CodecWorker.bufferPool;
                        synchronized (arrayDeque) {
                            arrayDeque.add(queuedBuffer);
                            return;
                        }
                    }
                    return;
                }
                // Code 1 queues a plain input buffer; the offset is always 0 and the size comes
                // from the QueuedBuffer.
                QueuedBuffer queuedBuffer3 = (QueuedBuffer) message.obj;
                int i6 = queuedBuffer3.index;
                int i7 = queuedBuffer3.size;
                long j2 = queuedBuffer3.presentationTimeUs;
                int i8 = queuedBuffer3.flags;
                try {
                    // A RuntimeException is recorded, not thrown, so the handler thread keeps
                    // running.
                    codecWorker.codec.queueInputBuffer(i6, 0, i7, j2, i8);
                } catch (RuntimeException e3) {
                    AtomicReference atomicReference4 = codecWorker.pendingException;
                    while (!atomicReference4.compareAndSet(null, e3) && atomicReference4.get() == null) {
                    }
                }
                if (queuedBuffer3 != null) {
                    // The buffer returns to the pool whether or not queueInputBuffer threw.
                    ArrayDeque arrayDeque2 = CodecWorker.bufferPool;
                    synchronized (arrayDeque2) {
                        arrayDeque2.add(queuedBuffer3);
                        return;
                    }
                }
                return;
