/*
 * Stand-in for androidx.databinding.DataBinderMapperImpl, which the data-binding compiler normally
 * generates into the app and DataBindingUtil loads by this name: it merges the app's own mapper.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.ixrerel.blu.android.DataBinderMapperImpl());
    }
}
