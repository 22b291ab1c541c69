/*
 * Starts small Spring Boot contexts and checks what LockAutoConfig contributes. There should be a
 * LockService built over the application's own ReentrantLockTemplate bean, plus one LockAspect. A
 * context with no template bean should still start with a LockService. The aspect should hold the
 * key's lock around a Locked method and release it whether the method returns or throws.
 */
package cn.selronia.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalStateException;

import cn.selronia.lock.annotation.Locked;
import cn.selronia.lock.aspect.LockAspect;
import cn.selronia.lock.service.LockService;
import cn.selronia.lock.template.ReentrantLockTemplate;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The applications here live outside cn.selronia.lock and scan nothing, so LockAutoConfig only
 * comes in through its auto-configuration registration.
 */
class LockAutoConfigTest {

    @Configuration
    @EnableAutoConfiguration
    static class WithoutTemplate {
    }

    @Configuration
    @EnableAutoConfiguration
    static class WithTemplate {

        @Bean
        ReentrantLockTemplate lockTemplate() {
            return new ReentrantLockTemplate();
        }

        @Bean
        Guarded guarded(ReentrantLockTemplate lockTemplate) {
            return new Guarded(lockTemplate);
        }
    }

    /**
     * Made a bean so that the aspect's proxy wraps it; held must be called on the bean from the
     * context for the advice to run.
     */
    static class Guarded {

        private final ReentrantLockTemplate lockTemplate;

        Guarded(ReentrantLockTemplate lockTemplate) {
            this.lockTemplate = lockTemplate;
        }

        @Locked(keys = "k")
        public boolean held(boolean fail) {
            if (fail) throw new IllegalStateException("body");
            // Returns true only if the aspect took this same lock, which holds because the
            // template keeps one lock per key.
            return lockTemplate.get("k").isHeldByCurrentThread();
        }
    }

    @Test
    void wiresTheServiceOverTheApplicationsTemplate() {
        new ApplicationContextRunner().withUserConfiguration(WithTemplate.class).run(context -> {
            LockService<?> service = context.getBean(LockService.class);
            // Checks both that the service uses the context's template and that repeated getLock
            // calls for a key return one instance.
            assertThat(service.getLock("k")).isSameAs(context.getBean(ReentrantLockTemplate.class).get("k"))
                    .isSameAs(service.getLock("k"));
            assertThat(context).hasSingleBean(LockAspect.class);
        });
    }

    @Test
    void startsWithoutATemplate() {
        new ApplicationContextRunner().withUserConfiguration(WithoutTemplate.class).run(context ->
                assertThat(context).hasNotFailed().hasSingleBean(LockService.class));
    }

    @Test
    void lockedMethodRunsHoldingItsKey() {
        new ApplicationContextRunner().withUserConfiguration(WithTemplate.class).run(context -> {
            ReentrantLockTemplate lockTemplate = context.getBean(ReentrantLockTemplate.class);
            Guarded guarded = context.getBean(Guarded.class);
            assertThat(guarded.held(false)).isTrue();
            assertThat(lockTemplate.get("k").isLocked()).isFalse();
            // The exception passes out of the aspect unchanged, and the next assertion shows the
            // finally block still unlocked.
            assertThatIllegalStateException().isThrownBy(() -> guarded.held(true)).withMessage("body");
            assertThat(lockTemplate.get("k").isLocked()).isFalse();
        });
    }

}
