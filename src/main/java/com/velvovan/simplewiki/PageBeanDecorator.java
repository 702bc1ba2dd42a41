/*
 * Callback contract for adjusting a PageBean from its Page model, with the transformation manager
 * passed in.
 */
package com.velvovan.simplewiki;

import com.velvovan.simplewiki.dto.PageBean;
import com.velvovan.simplewiki.model.Page;

public interface PageBeanDecorator {
    void decorate(PageBean pageBean, Page page, BeanTransformationManager beanTransformationManager);
}
