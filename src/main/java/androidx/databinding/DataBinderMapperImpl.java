package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name: the data binding compiler writes it in every app that
 * uses data binding. It hands on to the app's own mapper (com.dalvaza.installer.DataBinderMapperImpl).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dalvaza.installer.DataBinderMapperImpl());
  }
}
