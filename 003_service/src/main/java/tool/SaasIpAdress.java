package tool;

/**
 * SaaS 服务地址; 使用它的类只创建实例
 */
public class SaasIpAdress {
}
