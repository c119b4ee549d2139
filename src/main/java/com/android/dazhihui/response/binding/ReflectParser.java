/*
 * Each declared field of the target class is turned into a binding with its annotation and its
 * public setter and getter. If the class has exactly one field, typed List or ArrayList, the list
 * gets one element per result row. Otherwise the instance's own fields are filled, either from row
 * 0 or from the top-level values, depending on the indexed setting. The only state is the target
 * class, so one parser can be reused across results.
 */
package com.android.dazhihui.response.binding;

import com.android.dazhihui.ui.delegate.model.TradeResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fills a response class from a trade result by reflection, through the setters of its declared fields.
 */
public class ReflectParser<R extends ParsedResponse> extends ReflectParserBase<R> {
   private Class clazz;

   public ReflectParser(Class clazz) {
      this.clazz = clazz;
   }

   @Override
   public R parse(TradeResult result) throws Exception {
      // Defaults to indexed reading when the class carries no BindConfig annotation.
      boolean indexed = this.shouldBind(this.clazz);
      Map<String, FieldBinding> bindings = this.collectFields(this.clazz);
      ParsedResponse response = null;
      // A class with no declared fields yields null without being instantiated.
      if(!bindings.isEmpty()) {
         response = (ParsedResponse)this.clazz.newInstance();
         Iterator<Map.Entry<String, FieldBinding>> iterator = bindings.entrySet().iterator();
         FieldBinding listBinding;
         // List mode needs exactly one declared field whose type is exactly List or ArrayList; any
         // other type falls through to plain field binding.
         if(bindings.size() == 1) {
            listBinding = iterator.next().getValue();
            if(listBinding.field.getType() != List.class && listBinding.field.getType() != ArrayList.class) {
               listBinding = null;
            }
         } else {
            listBinding = null;
         }

         // A class holding only a list gets one element per result row
         if(listBinding != null && listBinding.setter != null) {
            Type genericType = listBinding.field.getGenericType();
            // A raw List has no element type, so the new instance is returned without being
            // filled.
            if(genericType instanceof ParameterizedType) {
               // The first type argument must be a concrete class for this cast; the element
               // class's own fields give the bindings for each element.
               Class elementClass = (Class)((ParameterizedType)genericType).getActualTypeArguments()[0];
               response = this.bindList((R)response, elementClass, this.collectFields(elementClass), listBinding, result);
            }
         } else {
            // Plain binding reads row 0 when indexed.
            response = (ParsedResponse)this.bindObject(response, indexed, 0, bindings, result);
         }
      }

      return (R)response;
   }

   private R bindList(R response, Class<?> elementClass, Map<String, FieldBinding> bindings, FieldBinding binding, TradeResult result) throws Exception {
      List list;
      // An existing list from the getter is appended to; otherwise a new ArrayList is used. For
      // example, a result with 3 rows adds 3 elements.
      if(binding.getter != null) {
         list = (List)this.invokeGetter(response, binding.getter);
      } else {
         list = null;
      }

      if(list == null) {
         list = new ArrayList();
      }

      for(int row = 0; row < result.getRowCount(); ++row) {
         // Elements need a no-argument constructor and are always read row by row.
         list.add(this.bindObject(elementClass.newInstance(), true, row, bindings, result));
      }

      this.invokeSetter(response, binding.setter, list);
      return response;
   }

   private Object bindObject(Object target, boolean indexed, int row, Map<String, FieldBinding> bindings, TradeResult result) throws Exception {
      for(Map.Entry<String, FieldBinding> entry : bindings.entrySet()) {
         FieldBinding binding = entry.getValue();
         if(binding.setter != null) {
            // A field with neither annotation is set to this empty string.
            String value = "";
            if(binding.bindField != null) {
               // Indexed reads the column for this row; non-indexed ignores the row and reads the
               // top-level value.
               if(indexed) {
                  value = result.getString(row, binding.bindField.value());
               } else {
                  value = result.get(binding.bindField.value());
               }
            } else if(binding.fieldAnnotation != null) {
               // Header fields always use the top-level value, whatever the indexed setting.
               value = result.get(binding.fieldAnnotation.value());
            }

            // The value is always a String, so the setter's parameter must accept a String, or
            // invoke throws IllegalArgumentException.
            this.invokeSetter(target, binding.setter, value);
         }
      }

      return target;
   }

   private void invokeSetter(Object target, Method setter, Object value) throws Exception {
      setter.invoke(target, new Object[]{value});
   }

   private Object invokeGetter(Object target, Method getter) throws Exception {
      return getter.invoke(target, new Object[0]);
   }

   /**
    * The first BindConfig annotation found decides; its absence means true.
    */
   private boolean shouldBind(Class<?> type) {
      for(Annotation annotation : type.getAnnotations()) {
         if(annotation instanceof BindConfig) {
            return ((BindConfig)annotation).indexed();
         }
      }

      return true;
   }

   private Map<String, FieldBinding> collectFields(Class<?> type) throws Exception {
      // Only fields declared on this class are seen, not inherited ones such as ParsedResponse's
      // data holder.
      Field[] fields = type.getDeclaredFields();
      Map<String, FieldBinding> bindings = new HashMap<>();

      for(Field field : fields) {
         field.setAccessible(true);
         BindField bindField = field.getAnnotation(BindField.class);
         FieldBinding binding;
         if(bindField != null) {
            binding = new FieldBinding();
            binding.bindField = bindField;
            binding.field = field;
            // getMethod finds only public methods and throws NoSuchMethodException if one is
            // missing, so every declared field needs a public setter and getter, or parsing fails.
            binding.setter = this.setterFor(type, field);
            binding.getter = this.getterFor(type, field);
            // Keyed by field name in a HashMap, so fields are bound in no fixed order.
            bindings.put(field.getName(), binding);
         } else {
            HeaderField headerField = field.getAnnotation(HeaderField.class);
            binding = new FieldBinding();
            binding.fieldAnnotation = headerField;
            binding.field = field;
            binding.setter = this.setterFor(type, field);
            binding.getter = this.getterFor(type, field);
            bindings.put(field.getName(), binding);
         }
      }

      return bindings;
   }

   private Method setterFor(Class<?> type, Field field) throws Exception {
      Class[] parameterTypes = new Class[]{field.getType()};
      // Field "price" gives "setPrice", taking the field's own type.
      String name = "set" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
      return type.getMethod(name, parameterTypes);
   }

   private Method getterFor(Class<?> type, Field field) throws Exception {
      String name = "get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
      // Field "price" gives "getPrice", with no parameters.
      return type.getMethod(name);
   }

   /**
    * Holds a field and its accessors; bindField takes precedence over fieldAnnotation, and both
    * may be null.
    */
   private static class FieldBinding {
      Field field;
      BindField bindField;
      HeaderField fieldAnnotation;
      Method setter;
      Method getter;
   }
}
