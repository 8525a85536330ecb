/* Nothing: a library whose natives are not written yet still builds and loads. */
