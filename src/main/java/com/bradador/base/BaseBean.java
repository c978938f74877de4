package com.bradador.base;

import java.io.Serializable;

/**
 * 数据实体类公共类，不用实现任何方法和变量，仅通过实现Serializable接口
 */
public class BaseBean implements Serializable{
}
