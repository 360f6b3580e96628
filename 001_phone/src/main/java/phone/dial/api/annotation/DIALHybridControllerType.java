/*
 * Annotation values; HybridBridgeApp stops walking superclasses at a BASE-tagged class.
 */
package phone.dial.api.annotation;

/**
 * 框架控制器类型注解枚举器
 *
 */
public enum DIALHybridControllerType {
	BASE, CUSTOM
}
